-- Sample database of the webapp (H2). Run by the connection URL's INIT on every new
-- connection, so each statement leaves rows that are already there alone.
CREATE TABLE IF NOT EXISTS CATEGORY (
    CODE VARCHAR(20) PRIMARY KEY,
    TITLE VARCHAR(40) NOT NULL
);

CREATE TABLE IF NOT EXISTS PRODUCT (
    ID INT PRIMARY KEY,
    NAME VARCHAR(40) NOT NULL,
    CATEGORY VARCHAR(20),
    PRICE DECIMAL(10, 2),
    STOCK INT
);

INSERT INTO CATEGORY (CODE, TITLE)
SELECT * FROM (VALUES ('FRUIT', 'Fruit'), ('DAIRY', 'Dairy'), ('BAKERY', 'Bakery'))
WHERE NOT EXISTS (SELECT 1 FROM CATEGORY);

INSERT INTO PRODUCT (ID, NAME, CATEGORY, PRICE, STOCK)
SELECT * FROM (VALUES
    (1, 'Apple', 'FRUIT', 1.20, 150),
    (2, 'Banana', 'FRUIT', 0.80, 200),
    (3, 'Milk', 'DAIRY', 1.05, 80),
    (4, 'Cheese', 'DAIRY', 4.50, 35),
    (5, 'Bread', 'BAKERY', 2.30, 60))
WHERE NOT EXISTS (SELECT 1 FROM PRODUCT);
